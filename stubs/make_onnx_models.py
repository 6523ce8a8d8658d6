# Makes the stand-in ONNX models in stubs/modules (needs Debian's python3-onnx).
# They are not trained: each averages the picture's three colour channels over the whole
# 224x224 input and mixes them into its scores with fixed weights, so the scores follow the
# picture's colour.
import math
import onnx
from onnx import TensorProto, helper


def make(path, classes, doc):
    weights = [math.cos((c + 1) * (k + 1) * 0.7) for c in range(3) for k in range(classes)]
    graph = helper.make_graph(
        [helper.make_node("GlobalAveragePool", ["data"], ["mean"]),
         helper.make_node("Flatten", ["mean"], ["flat"], axis=1),
         helper.make_node("MatMul", ["flat", "weights"], ["scores"])],
        "stub",
        [helper.make_tensor_value_info("data", TensorProto.FLOAT, [1, 3, 224, 224])],
        [helper.make_tensor_value_info("scores", TensorProto.FLOAT, [1, classes])],
        [helper.make_tensor("weights", TensorProto.FLOAT, [3, classes], weights)])
    model = helper.make_model(graph, producer_name="stubs/make_onnx_models.py", doc_string=doc,
                              opset_imports=[helper.make_opsetid("", 11)])
    model.ir_version = 6
    onnx.checker.check_model(model)
    onnx.save(model, path)


make("modules/resnet50-v2-7.onnx", 1000, "Stand-in for resnet50-v2-7 (stubs/): 1000 scores from the mean colour")
make("modules/SPosition.onnx", 8, "Stand-in for SPosition (stubs/): 8 scores from the mean colour")
